package base.common.lib.util.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies every instance field (of the class and its superclasses) from one object to another of
 * the same class: a shallow copy.
 */
public class ObjectCopier {

    public static <T> void copy(T from, T to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
