package transfer;

public enum TransferState {
  NOT_INIT,               // Transfer not initialized
  INIT,                   // Transfer started
  DATA_SENT,              // Transfer data sent
  RESPONSE_RECEIVED,      // Transfer response received
  RESEND,                 // Transfer to be resent
  FINISHED,               // Transfer finished
  ERROR;                  // Transfer failed

  /**
   * FINISHED and ERROR are terminal; every other state, including RESEND, still counts as in
   * progress.
   */
  public final boolean isDone() {
      switch (this) {
          case FINISHED:
          case ERROR:
              return true;
      }
      return false;
  }
}
