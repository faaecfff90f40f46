/*
 * Builds one SetupWizardFragment per entry of objects, passes it only its position in a Bundle,
 * and keeps it in fragments at the same index.
 */
package app.cf;

import android.os.Bundle;

import app.scan.datawedge.PageItem;
import g3.n0_2;
import g3.r0_2;
import g3.t_2;

public final class ObjectPagerAdapter extends r0_2 {
    public PageItem[] objects;

    /**
     * Neither array is set here, so both must be assigned before use, and fragments needs at least
     * objects.length slots or h throws.
     */
    public SetupWizardFragment[] fragments;

    @Override
    public final int c() {
        return this.objects.length;
    }

    @Override
    public final CharSequence d(int position) {
        // Labels count from 1, so position 0 reads OBJECT 1.
        return "OBJECT " + (position + 1);
    }

    @Override
    public final t_2 h(int position) {
        SetupWizardFragment fragment = new SetupWizardFragment();
        PageItem pageItem = objects[position];
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.l0(args);
        fragments[position] = fragment;
        return fragment;
    }

    public ObjectPagerAdapter(n0_2 fm) {
        super(fm);
    }
}
