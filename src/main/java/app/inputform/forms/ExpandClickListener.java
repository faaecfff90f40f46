/*
 * Forwards a click to the owning FieldListAdapter as a selection of the item id fixed at
 * construction.
 */
package app.inputform.forms;

import android.view.View;

public final class ExpandClickListener implements View.OnClickListener {

	public final FieldListAdapter owner;

	public final long itemId;

	public ExpandClickListener(FieldListAdapter owner, long itemId) {
		
		this.owner = owner;
		this.itemId = itemId;
	}
	
	@Override
	public final void onClick(View v) {
		
		this.owner.selectItemId(this.itemId);
	}
}
