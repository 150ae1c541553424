/*
 * Maps OP code values to the names of SocketService's public static fields through reflection, so
 * an op can be named in logs and push messages can be recognised. findOp builds the table on first
 * use. It keeps static int, long or short fields whose names start with "OP_" but not "OP_BASE" or
 * "OP_OFFSET". Each is keyed by its value as a string, so an Integer 5 and a Long 5 both find key
 * "5", and when two fields share a value only the one put last remains.
 */
package com.dorlabex.goldtrade.client.network.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * This class helps find the name of an OP code.
 */
public class OpHelper {

    private static Map<String, Object> opMap;

    /**
     * For example, a field OP_A with value 5 gives "5(OP_A)", and an unknown value gives "err".
     */
    public static String getOpStr(Object op) {
        Op result = findOp(op);
        return result == null ? "err" : result.toString();
    }

    /**
     * Returns null, not "err", for an unknown value.
     */
    public static String getOpName(Object op) {
        Op opDesp = findOp(op);
        return opDesp == null ? null : opDesp.getName();
    }

    public static Op findOp(Object op) {
        if (opMap == null) {
            opMap = new HashMap<String, Object>();
            Class<?> opClass = SocketService.class;
            Field[] fields = opClass.getFields();
            for (final Field f : fields) {
                final int modifier = f.getModifiers();
                if (Modifier.isStatic(modifier)) {
                    if (f.getName().startsWith("OP_BASE") || f.getName().startsWith("OP_OFFSET")
                            || !f.getName().startsWith("OP_")) {
                        continue;
                    }
                    Op opDesp = null;
                    final Class<?> type = f.getType();
                    if (type == int.class || type == long.class || type == short.class) {
                        try {
                            // f.get(null) returns the value boxed, and String.valueOf of it forms
                            // the key. A field that cannot be read is skipped.
                            opDesp = new Op(f.getName(), f.get(null));
                        } catch (IllegalAccessException ignored) {
                        }
                        if (opDesp != null) opMap.put(String.valueOf(opDesp.getValue()), opDesp);
                    }
                }
            }
        }
        return (Op) opMap.get(String.valueOf(op));
    }

    /**
     * True only for values whose field name starts with "OP_PUSH_". The int is boxed to an Integer
     * before the lookup.
     */
    public static boolean isPushOp(int op) {
        boolean result = false;
        String opName = getOpName(op);
        if (opName != null) result = opName.startsWith("OP_PUSH_");
        return result;
    }

    public static class Op {
        private final String name;
        private final Object value;

        public Op(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value + "(" + name + ")";
        }


    }

}
