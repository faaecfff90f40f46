/*
 * Adapts a scanned form-query summary into a publish request. The summary text is sent as the
 * actions and the barcode as the data, while the summary's uuid and timestamp identify the
 * request. It reports the PUBLISH_FORMQUERY type and sends no options.
 */
package addin.pairing;

import app.common.TaskHolder;
import app.scan2.ScanRecordSummary;

public final class PublishFormQueryRequest extends PublishRequest
{
    public final ScanRecordSummary     summary;

    public PublishFormQueryRequest(final ScanRecordSummary summary)
    {
        this.summary = summary;
    }

    @Override
    public int getType()
    {
        return RequestType.PUBLISH_FORMQUERY.ordinal();
    }

    @Override
    public String getActions()
    {
        return summary.summary;
    }

    @Override
    public String getData()
    {
        return summary.barcode;
    }

    @Override
    public TaskHolder getUuid()
    {
        // Unlike PublishRequest2, whose holder extra is null, this holder is tagged "fq".
        final TaskHolder holder = new TaskHolder(22, false);
        holder.target = summary.uuid;
        holder.extra = "fq";
        return holder;
    }

    @Override
    public String getOptions()
    {
        return null;
    }

    @Override
    public long getTimestamp()
    {
        return summary.timestamp;
    }
}
