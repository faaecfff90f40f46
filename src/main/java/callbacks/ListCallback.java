package callbacks;

/**
 * Told which row of a list was picked.
 */
public interface ListCallback {

    void onItemSelected(int position);
}
