/*
 * Maps each requested Android permission string to a pair of string resources: a group title and
 * an explanation text. Several constants share a group title, so one title can cover more than one
 * permission.
 */
package app.permission;

import com.milerio.android.bluescanner.office.R;

public enum PermissionGroup {

  /**
   * READ_CONTACTS and GET_ACCOUNTS share the contacts title but use different explanations, as do
   * READ_PHONE_STATE and CALL_PHONE under the phone title.
   */
  CAMERA(R.string.commons_permissions_group_camera, R.string.commons_permissions_group_camera_explanation, android.Manifest.permission.CAMERA),
  READ_CONTACTS(R.string.commons_permissions_group_contacts, R.string.commons_permissions_group_contacts_explanation, android.Manifest.permission.READ_CONTACTS),
  GET_ACCOUNTS(R.string.commons_permissions_group_contacts, R.string.commons_permissions_group_contacts_accounts_explanation, android.Manifest.permission.GET_ACCOUNTS),
  ACCESS_FINE_LOCATION(R.string.commons_permissions_group_location, R.string.commons_permissions_group_location_explanation, android.Manifest.permission.ACCESS_FINE_LOCATION),
  READ_PHONE_STATE(R.string.commons_permissions_group_phone, R.string.commons_permissions_group_phone_explanation, android.Manifest.permission.READ_PHONE_STATE),
  CALL_PHONE(R.string.commons_permissions_group_phone, R.string.commons_permissions_group_phone_call_explanation, android.Manifest.permission.CALL_PHONE),
  SEND_SMS(R.string.commons_permissions_group_Send_SMS, R.string.commons_permissions_group_Send_SMS_explanation, android.Manifest.permission.SEND_SMS),
  WRITE_EXTERNAL_STORAGE(R.string.commons_permissions_group_storage, R.string.commons_permissions_group_storage_explanation, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


  private final String m_sIdentifier;
  private final int m_idStringResGroup;
  private final int m_idStringResDescription;


  /**
   * Arguments arrive as group title, explanation, permission string, but the permission string is
   * stored first.
   */
  private PermissionGroup(final int argGroupResId, final int argDescriptionResId, final String argIdentifier) {
    m_sIdentifier = argIdentifier;
    m_idStringResGroup = argGroupResId;
    m_idStringResDescription = argDescriptionResId;
  }


  /**
   * A null identifier returns at once. Otherwise the constants are compared in declaration order
   * with equals on their permission strings, stopping at the first match.
   */
  public static void checkIdentifier(final String identifier) {
    if (identifier == null) {
      return;
    }
    for (PermissionGroup group : PermissionGroup.values()) {
      if (group.m_sIdentifier.equals(identifier)) {
        break;
      }
    }
  }


  /**
   * Constants that share a title give the same id. For example, READ_CONTACTS and GET_ACCOUNTS
   * both return the contacts group resource.
   */
  public int getGroupResId() {
    return m_idStringResGroup;
  }

}
