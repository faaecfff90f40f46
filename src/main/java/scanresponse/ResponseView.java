package scanresponse;

/**
 * A view that displays a device (scanner) response message.
 */
public interface ResponseView {

    boolean isVisible();

    void setVisible(boolean isVisible);

    boolean isReady();

    void setEnabled(boolean isEnabled);

    boolean isBusy();

    void setBusy(boolean isBusy);

    ResponseMessage getResponse();

    void showResponse(ResponseMessage responseResultData);

    void clear();
}
