package stdio;

import com.milerio.android.bluescanner.office.R;
import device2.DeviceError;

/**
 * Each constant carries a string resource id. OK uses 0 and has no message.
 */
public enum StdIOError
{
    OK(0), 
    OPEN_FAILED(R.string.stdio_service_error__cannot_open_connection), 
    READ_FAILED(R.string.stdio_service_error__cannot_read_data), 
    WRITE_FAILED(R.string.stdio_service_error__cannot_send_data),
    INTERNAL_ERROR(R.string.stdio_service_error__internal);
    
    private int m_nResId;
    
    
    StdIOError(final int 
    		nId)
    {
    	this.m_nResId = nId;
    }
    
    /**
     * A null result, or any status not listed, maps to OK.
     */
    public static StdIOError fromDataError(final DeviceError 
    		result)
    {
        StdIOError error = OK;
        
        if (result != null)
        {
            switch (result.getStatus())
            {
                case ADAPTER_ERROR:
                case MAX_CONNECTION_ATTEMPTS:
                    error = OPEN_FAILED;
                    break;
                    
                case API_ERROR:
                    error = INTERNAL_ERROR;
                    break;

                // Datasource errors are classified by the operation that failed. A failed close
                // counts as internal.
                case DATASOURCE_ERROR:
                {
                    switch (result.operation)
                    {
                        case DS_OPEN:
                            error = OPEN_FAILED;
                            break;
                        case DS_CLOSE:
                            error = INTERNAL_ERROR;
                            break;
                            
                        case DS_WRITE:
                            error = WRITE_FAILED;
                            break;
                            
                        case DS_READ:
                            error = READ_FAILED;
                            break;
                            
                        default:
                            error = INTERNAL_ERROR;                    
                    }
                    break;
                }
                    
                default:
                    error = OK;;
            }
        }
        
        return error;
    }
}
