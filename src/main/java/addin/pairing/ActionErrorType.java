/*
 * Defines the single action error, pairing a fixed error code with feedback text saying the target
 * application cannot run actions.
 */
package addin.pairing;

public enum ActionErrorType
{
  ACTIONS_NOT_SUPPORTED;
  
  private final String m_sFeedbackData;
  
  private final String m_sCode;
  
  private ActionErrorType()
  {
    m_sFeedbackData = "Actions are not supported by this target application";
    
    m_sCode = "ACTIONERROR-001";
  }
  
  public final String getCode()
  {
    return m_sCode;
  }
  
  public final String getFeedbackData()
  {
    return m_sFeedbackData;
  }
}
