package encoding2;

import app.common.TaskHolder;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

/**
 * A descriptor object for a field, holding the field's name and a map of its properties,
 * keyed by annotation type.
 */
public final class FieldDescriptor {

    public final String name;

    public final Map properties;

    /**
     * Creates a descriptor.
     *
     * @param name       the name of the field
     * @param properties a map of property keys to property objects for the field
     */
    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * This builds a TaskHolder, not a FieldDescriptor. The number is passed through as given.
     */
    public static TaskHolder protoNamed(String name) {
        return new TaskHolder(26, name);
    }

    public static FieldDescriptor named(String name) {
        // There are no properties, so getAnnotation returns null for every type.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    /**
     * Returns an Annotation object for the field described by this descriptor
     * @param annotationType the type of the desired field
     * @return an {@code Annotation} object for the field described.
     */
    public final Annotation getAnnotation(Class annotationType) {
        // The value stored under the annotation class is cast. A value that is not an Annotation
        // throws ClassCastException.
        return (Annotation) this.properties.get(annotationType);
    }

    /**
     * @param obj another Object to compare
     * @return true if the object is equal based on name and properties
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor that = (FieldDescriptor) obj;
            // name must be non-null. Descriptors with the same name but different properties are
            // not equal.
            return this.name.equals(that.name) && this.properties.equals(that.properties);
        }
    }

    /**
     * @return the hashcode based on the name and properties
     */
    @Override
    public final int hashCode() {
        // This uses the same two fields as equals, so equal descriptors hash alike.
        int result = name.hashCode() * 31;
        result = result + properties.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "FieldDescriptor{"
                + "name="
                + this.name
                + ", properties="
                + this.properties.values()
                + "}";
    }


}
