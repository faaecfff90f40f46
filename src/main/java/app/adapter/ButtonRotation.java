/*
 * Runnable that, when run, turns one of the owner's control buttons to a fixed rotation in
 * degrees. Button codes 0 to 3 pick the back, lens facing, torch and pause buttons.
 */
package app.adapter;

public final class ButtonRotation implements Runnable {
  public final int button;
  public final ScannerControls owner;
  public final int rotation;

  public ButtonRotation(ScannerControls owner, int rotation, int button) {
    this.button = button;
    this.owner = owner;
    this.rotation = rotation;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (button) {
      case 0:
        owner.backButton.setRotation((float) rotation);
        break;
      case 1:
        owner.lensFacingButton.setRotation((float) rotation);
        break;
      case 2:
        owner.torchButton.setRotation((float) rotation);
        break;
      case 3:
        owner.pauseButton.setRotation((float) rotation);
        break;
      // Any code outside 0..3, such as 4 or -1, falls through to the done button.
      default:
        owner.doneButton.setRotation((float) rotation);
        break;
    }
  }
}
