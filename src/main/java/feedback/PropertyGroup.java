/*
 * A tree of groups, each with an optional name, a Properties map and an ordered list of child
 * groups. dump renders a group and its subtree as indented text, recursing one level deeper per
 * child, and toString starts it at depth 0. equals compares name, properties and children
 * recursively and in order. clear empties a whole subtree.
 */
package feedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Properties;

public final class PropertyGroup {

    public String name = null;
    public final Properties properties = new Properties();
    /**
     * A raw list; getChild, clear and equals cast every element to PropertyGroup.
     */
    public final ArrayList children = new ArrayList();

    /**
     * Output is a dashed rule, "GROUP name" (MAIN when the name is null or empty), another rule,
     * property lines in sorted key order, each child's dump at depth n+1 and a closing rule; each
     * line gets two spaces per level, so n = 2 indents by four.
     */
    public static String dump(PropertyGroup propertyGroup, int n) {

        StringBuilder sbMain = new StringBuilder();
        StringBuilder sbAttribute = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sbAttribute.append("  ");
        }
        String attributeName = propertyGroup.name;
        if (attributeName == null || attributeName.length() == 0) {
            attributeName = "MAIN";
        }
        sbMain.append(sbAttribute);
        sbMain.append("----------------------------------------------\n");
        sbMain.append(sbAttribute);
        sbMain.append("GROUP ");
        sbMain.append(attributeName);
        sbMain.append("\n");
        sbMain.append(sbAttribute);
        sbMain.append("----------------------------------------------\n");
        Properties attributeProperties = propertyGroup.properties;
        // Sorting makes the output independent of the Properties hash order; the String[] target
        // means a non-String key makes toArray throw ArrayStoreException.
        String[] sortedKeys = (String[]) attributeProperties.keySet().toArray(new String[0]);
        Arrays.sort(sortedKeys);
        for (String key : sortedKeys) {
            // Property lines sit two spaces deeper than their group, so key a with value 1 at
            // depth 0 prints as "  a = '1';".
            StringBuilder sbValue = new StringBuilder("  ").append(key).append(" = '");
            sbValue.append(attributeProperties.get(key));
            sbValue.append("';\n");
            sbMain.append(sbAttribute);
            sbMain.append(sbValue);
        }
        int size = propertyGroup.children.size();
        int childIndex = 0;
        while (childIndex < size) {
            PropertyGroup child = propertyGroup.getChild(childIndex);
            childIndex++;
            sbMain.append(dump(child, n + 1));
        }
        sbMain.append(sbAttribute);
        sbMain.append("----------------------------------------------\n");
        return sbMain.toString();
    }

    /**
     * Each child is cleared recursively before the list is emptied, so a child group still
     * referenced elsewhere ends up empty too.
     */
    public final void clear() {

        properties.clear();
        ArrayList childAttributes = this.children;
        Iterator it = childAttributes.iterator();
        while (it.hasNext()) {
            ((PropertyGroup) it.next()).clear();
        }
        childAttributes.clear();
    }

    public final PropertyGroup getChild(int i) {

        // A negative index or one at or past the end returns null instead of throwing.
        if (i < 0 || i >= this.children.size()) {
            return null;
        }
        return (PropertyGroup) this.children.get(i);
    }

    /**
     * The name plays no part here: a named group with no properties and no children is still
     * empty.
     */
    public final boolean isEmpty() {
        return this.children.size() == 0 && this.properties.isEmpty();
    }

    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof PropertyGroup)) {
            return false;
        }
        PropertyGroup propertyGroup = (PropertyGroup) obj;
        String name = this.name;
        // Two null names count as equal; a null name and a non-null name do not.
        boolean nameEqual = (name == null && propertyGroup.name == null) || (name != null && name.equals(propertyGroup.name));
        Properties properties = this.properties;
        Dictionary dictionary = propertyGroup.properties;
        // Both key sets are sorted so they can be compared by position; the same length plus the
        // same key at every index means the same key set.
        String[] arr1 = (String[]) properties.keySet().toArray(new String[0]);
        Arrays.sort(arr1);
        String[] arr2 = (String[]) propertyGroup.properties.keySet().toArray(new String[0]);
        Arrays.sort(arr2);
        boolean propertiesEqual = arr1.length == arr2.length;
        if (propertiesEqual) {
            for (int i = 0; i < arr1.length && propertiesEqual; i++) {
                String str1 = arr1[i];
                String str2 = arr2[i];
                propertiesEqual &= str1.equals(str2);
                if (propertiesEqual) {
                    Object obj1 = properties.get(str1);
                    Object obj2 = dictionary.get(str2);
                    // Values are compared with equals, and two nulls count as equal.
                    propertiesEqual &= (obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2));
                }
            }
        }

        boolean equal = propertiesEqual & nameEqual;
        ArrayList thisChildren = this.children;
        ArrayList otherChildren = propertyGroup.children;
        boolean sizeEqual = thisChildren.size() == otherChildren.size();
        // Children are compared only when name, properties and child count already match, and by
        // position, so the same children in another order make the groups unequal.
        boolean result = equal & sizeEqual;
        if (result) {
            int i = 0;
            while (i < thisChildren.size() && result) {
                result &= ((PropertyGroup) thisChildren.get(i)).equals((PropertyGroup) otherChildren.get(i));
                i++;
            }
        }

        return result;
    }


    @Override
    public final String toString() {
        return dump(this, 0);
    }
}
