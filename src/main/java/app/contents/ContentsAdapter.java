/*
 * Wraps ArrayAdapter in one of three modes, fixed by which constructor runs: a default list mode,
 * an array mode, and a mode that binds FileEntry items into SearchBookContentsListItem rows. The
 * getItemId, hasStableIds and getView methods switch on that mode and defer to ArrayAdapter except
 * where a mode needs its own behaviour. The static buildEntries helper builds ContentsEntry lists
 * from parallel label and value arrays. When the current value is not among the offered values, it
 * appends an extra entry so a list can still show the current value.
 */
package app.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.model2.FileEntry;

import com.google.zxing.client.android.book.SearchBookContentsListItem;
import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.List;

public final class ContentsAdapter extends ArrayAdapter
{
  /**
   * Holds 0, 1 or 2 and is set only by the constructor used; every overridden method below
   * switches on it.
   */
  public final int mode;

  /**
   * Expects values to be at least as long as labels, and each value must be non-null because
   * equals is called on it. Example: labels {"A","B"}, values {1,2}, current 3 and resId 0 give
   * three entries, the last labelled "3"; with current 2 only two come back. A null current never
   * matches, so it always adds an entry, labelled "" or with resId formatted around "".
   */
  public static ArrayList buildEntries (
    Context context,
    String labels[], Object values[], Object current, int resId )
  {
    String label;
    boolean valid;

    ArrayList entries = new ArrayList();
    for( int i = 0; i < labels.length; i++  )
      entries.add( new ContentsEntry( values[i], labels[i] ) );

    valid = false;
    // The loop stops at the first value equal to current.
    for( int i = 0; i < labels.length && !valid; i++ )
      valid = values[i].equals( current );

    if( !valid )
    {
      label = ( current != null ? String.valueOf( current ) : "" );
      if( resId != 0 )
        entries.add( new ContentsEntry( current, context.getString( resId, label ) ) );
      else
        entries.add( new ContentsEntry( current, label ) );
    }

    return entries;
  }

  /* Default mode */
  public ContentsAdapter (
    Context context,
    int layoutResource,
    List objects )
  { super( context, layoutResource, objects ); this.mode = 0; }

  /* Array mode */
  public ContentsAdapter (
    Context context,
    int layoutResource,
    int textViewResource,
    Object objects[] )
  { super( context, layoutResource, textViewResource, objects ); this.mode = 1; }

  /* SearchBookContents mode */
  public ContentsAdapter (
    Context context,
    int layoutResId,
    int fileResId,
    List objects )
  { super( context, layoutResId, fileResId, objects ); this.mode = 2; }
  
  @Override
  public long getItemId( int position )
  {
    switch( this.mode )
    {
      case 0: return super.getItemId( position );
      // In array mode the position itself is the id, which is why hasStableIds reports true for
      // this mode.
      case 1: return position;
      default:
        return super.getItemId( position );
    }
  }

  @Override
  public boolean hasStableIds()
  {
    switch( this.mode )
    {
      case 0: return super.hasStableIds();
      case 1: return true;
      default:
        return super.hasStableIds();
    }
  }
  
  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    SearchBookContentsListItem item;
   
    switch( this.mode )
    {
      case 0: return super.getView( position, convertView, parent );
      case 1: return super.getView( position, convertView, parent );
      case 2:
        // A new row is inflated without attaching it to parent; the cast requires the layout's
        // root view to be a SearchBookContentsListItem.
        if( convertView == null )
        {
          item = (SearchBookContentsListItem)LayoutInflater.from( this.getContext() ).
                                              inflate( R.layout.search_book_contents_list_item, parent, false );
          convertView = item;
        }
        else
        if( convertView instanceof SearchBookContentsListItem )
        {
          item = (SearchBookContentsListItem)convertView;
          convertView = item;
        }
        else
          return convertView;

        // In this mode the items must be FileEntry objects, or this cast throws
        // ClassCastException.
        item.set( (FileEntry)this.getItem( position ) );
        return convertView;

      default:
        return super.getView( position, convertView, parent );
    }
  }
}
