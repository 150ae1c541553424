/*
 * Reads and writes small files for the app: strings or bytes in its private internal storage, plus
 * the bundled usrif.txt declaration from assets. Each read opens the stream, sizes a buffer from
 * available(), reads once and closes. An IOException is caught, so reads return null instead of
 * throwing, and writes fail without notice. getInstance(Activity) must run before getFileManager()
 * returns an instance.
 */
package com.dorlabex.goldtrade.io;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件管理类，封装文件信息的读写
 */
public class FileManager {

    /**
     * assets中的声明文件
     */
    static final String USR = "usrif.txt";
    /**
     * 用户保存本软件到券商信息
     */
    static final String INIT_FILE_NAME = "user.dat";
    /**
     * Process-wide singleton. Only the application context of the first Activity passed is kept,
     * so no screen outlives its destruction through it; later ones are ignored. getFileManager()
     * returns null until getInstance() runs.
     */
    static FileManager fileManager = null;
    /**
     * Application context used for every file and asset access.
     */
    Context context;

    private FileManager(Activity ctxParent) {
        this.context = ctxParent.getApplicationContext();
    }

    public static FileManager getInstance(Activity ctxParent) {
        if (null == fileManager) {
            fileManager = new FileManager(ctxParent);
        }
        return fileManager;
    }

    public static FileManager getFileManager() {
        return fileManager;
    }

    /**
     * Returns the whole file as bytes. It returns null if the file cannot be opened or read, for
     * example when it does not exist, because FileNotFoundException is an IOException.
     */
    public byte[] read(String fileName) {
        byte[] buffer = null;
        try {

            FileInputStream fis = context.openFileInput(fileName);
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
            buffer = null;
        }
        return buffer;
    }

    /**
     * 返回assets中usrif.txt的内容
     */
    public String readCompanyDeclaration() {
        String value = null;
        try {
            InputStream is = context.getAssets().open(USR);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Stays null if the asset is missing or cannot be read.
            value = new String(buffer, "UTF-8");
        } catch (IOException e) {

        }
        return value;
    }

    /**
     * Behaves like readString(INIT_FILE_NAME). It returns null when user.dat has never been
     * written.
     */
    public String readInit() {
        String value = null;
        try {
            FileInputStream fis = context.openFileInput(INIT_FILE_NAME);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            value = new String(buffer, "UTF-8");
        } catch (IOException e) {

        }
        return value;
    }

    public String readString(String fileName) {
        String value = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            value = new String(buffer, "UTF-8");
        } catch (IOException e) {

        }
        return value;
    }


    public void write(String fileName, String fileBuffer) {
        try {
            // MODE_PRIVATE truncates an existing file, so the string replaces the old content
            // instead of being appended.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // A null fileBuffer throws NullPointerException here, which the IOException catch does
            // not stop.
            fos.write(fileBuffer.getBytes());
            fos.close();
        } catch (IOException e) {
        }
    }

    public void writeInit(String fileBuffer) {
        try {
            // Writes user.dat, the same file readInit reads, with the same replace-not-append
            // behaviour as write.
            FileOutputStream fos = context.openFileOutput(INIT_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(fileBuffer.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
        }

    }

}
