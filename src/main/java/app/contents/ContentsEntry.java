/*
 * Pairs a selectable value with the label that toString returns, so adapter rows show the label.
 */
package app.contents;

public final class ContentsEntry
{
  public final Object value;
  public final String label;
  
  public ContentsEntry( Object value, String label )
  { this.value = value; this.label = label; }
  
  @Override
  public final String toString()
  { return this.label; }
}
