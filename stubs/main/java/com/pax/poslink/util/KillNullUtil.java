// Stand-in for the card-terminal library's null remover: a request's null String fields, its
// own and its superclasses', become "" so that packers can concatenate them.
package com.pax.poslink.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class KillNullUtil {

    public static void killNull(Object request) throws IllegalAccessException {
        for (Class<?> c = request.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(request) == null) {
                        field.set(request, "");
                    }
                }
            }
        }
    }
}
