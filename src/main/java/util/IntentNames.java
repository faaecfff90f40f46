package util;

/**
 * Names of intent actions and extras, made unique by the class they belong to: an enum constant's
 * action is its enum's class name and the constant's name.
 */
public final class IntentNames {

    private IntentNames() {
    }

    public static String qualify(Class<?> owner, String name) {
        return owner.getName() + "." + name;
    }

    public static String action(Enum<?> value) {
        return qualify(value.getDeclaringClass(), value.name());
    }

    /** The constant whose action this is, or null for an action of another type. */
    public static <E extends Enum<E>> E fromAction(Class<E> type, String action) {
        String prefix = type.getName() + ".";
        if (action == null || !action.startsWith(prefix)) return null;
        try {
            return Enum.valueOf(type, action.substring(prefix.length()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
