/*
 * Creates a fresh page when PageLocator finds none under its tag.
 */
package app.cf;

public interface PageFactory {
    PageFragment createPage();
}
