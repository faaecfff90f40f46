/*
 * Models one add-in connection with its state, encryption flags and RSA public key; Gson reads and
 * writes the exposed fields under their serialized names. getEncryptionState derives an
 * EncryptionError from those fields for the list's error line, and encrypt seals bytes with the
 * stored key. mergeFrom folds in a newer snapshot of the same add-in, reports whether anything
 * visible changed, and posts an account notification when encryption is switched or the keys are
 * replaced. The add-in id also serves as getId and has no setter.
 */
package com.milerio.android.bluescanner.office.connections;

import crypto.EncryptionException;
import app.notification.AccountNotificationChannel;
import app.notification.EncryptionNotification;
import app.task.CallbackAdapter;
import util.StringUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SheetConnection2 extends Connection {

    @com.google.gson.annotations.SerializedName("addin_id")
    @com.google.gson.annotations.Expose
    private String addinId;

    @com.google.gson.annotations.SerializedName("connection_state")
    @com.google.gson.annotations.Expose
    protected ConnectionStatus connectionState;

    @com.google.gson.annotations.SerializedName("encryptionEnabled")
    @com.google.gson.annotations.Expose
    private boolean encryptionEnabled;

    @com.google.gson.annotations.SerializedName("encryptionSupported")
    @com.google.gson.annotations.Expose
    private boolean encryptionSupported;

    @com.google.gson.annotations.SerializedName("inactive_since")
    @com.google.gson.annotations.Expose
    private long inactiveSince;

    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;
    public boolean newlyAdded;
    public boolean notKnownToClient;

    /**
     * -1 means no notification id, and mergeFrom posts nothing while it is -1.
     */
    @com.google.gson.annotations.SerializedName("notification_id")
    @com.google.gson.annotations.Expose
    private int notificationId;

    @com.google.gson.annotations.SerializedName("publicKey")
    @com.google.gson.annotations.Expose
    private RSAPublicKey publicKey;

    /**
     * getEncryptionState treats 0 as having no timestamp, even when a key is present.
     */
    @com.google.gson.annotations.SerializedName("publicKeyTimestamp")
    @com.google.gson.annotations.Expose
    private long publicKeyTimestamp;

    @com.google.gson.annotations.SerializedName("to_be_deleted")
    @com.google.gson.annotations.Expose
    private boolean toBeDeleted;

    /**
     * Starts in the Invalid state with encryption off, so the adapter shows it in the offline
     * colour and not deletable until a state is set.
     */
    public SheetConnection2(String addinId) {
        this.addinId = addinId;
        this.notificationId = -1;
        this.name = null;
        this.encryptionSupported = false;
        this.encryptionEnabled = false;
        this.publicKey = null;
        this.publicKeyTimestamp = 0L;
        this.connectionState = ConnectionStatus.Invalid;
        this.inactiveSince = 0L;
        this.toBeDeleted = false;
        this.newlyAdded = false;
        this.notKnownToClient = false;
    }

    /**
     * Field-by-field copy; the RSAPublicKey reference is shared with the source.
     */
    public SheetConnection2(SheetConnection2 other) {
        this.addinId = other.addinId;
        this.notificationId = other.notificationId;
        this.name = other.name;
        this.encryptionSupported = other.encryptionSupported;
        this.encryptionEnabled = other.encryptionEnabled;
        this.publicKey = other.publicKey;
        this.publicKeyTimestamp = other.publicKeyTimestamp;
        this.connectionState = other.connectionState;
        this.inactiveSince = other.inactiveSince;
        this.toBeDeleted = other.toBeDeleted;
        this.newlyAdded = other.newlyAdded;
        this.notKnownToClient = other.notKnownToClient;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final int getErrorTextResId() {
        // The error line reflects only the encryption state, through the resource id each
        // EncryptionError supplies.
        return getEncryptionState().getResId();
    }

    public final String getAddinId() {
        return this.addinId;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final String getDisplayName() {
        return this.name;
    }

    /**
     * The checks run in a fixed order, so the first missing piece is the one reported. Example:
     * supported and enabled, timestamp 0 and a key present gives ERROR_NO_ADDIN_TIMESTAMP. With a
     * timestamp and a key but no SecretKey held as the CallbackAdapter instance's target, it gives
     * ERROR_NO_CIPHER_KEY. If either flag is false the result is DISABLED, whatever the keys.
     */
    public final EncryptionError getEncryptionState() {
        if (this.encryptionSupported && this.encryptionEnabled) {
            if (this.publicKeyTimestamp == 0) {
                return EncryptionError.ERROR_NO_ADDIN_TIMESTAMP;
            }
            if (this.publicKey != null) {
                return ((SecretKey) CallbackAdapter.getInstance().target) != null ? EncryptionError.ENABLED : EncryptionError.ERROR_NO_CIPHER_KEY;
            }
            return EncryptionError.ERROR_NO_PUBLIC_KEY;
        }
        return EncryptionError.DISABLED;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final String getId() {
        return this.addinId;
    }

    public final int getNotificationId() {
        return this.notificationId;
    }

    public final RSAPublicKey getPublicKey() {
        return this.publicKey;
    }

    public final long getPublicKeyTimestamp() {
        return this.publicKeyTimestamp;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final ConnectionType getType() {
        return ConnectionType.STO_SERVER;
    }

    public final long getInactiveSince() {
        return this.inactiveSince;
    }

    public final boolean isEncryptionSupported() {
        return this.encryptionSupported;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final boolean isEncryptionEnabled() {
        return this.encryptionEnabled;
    }

    @Override // com.milerio.android.bluescanner.office.connections.Connection
    public final boolean isConnected() {
        // A connection marked for deletion counts as disconnected even while Online.
        return this.connectionState == ConnectionStatus.Online && !this.toBeDeleted;
    }

    public final boolean isToBeDeleted() {
        return this.toBeDeleted;
    }

    /**
     * Throws EncryptionException at once when no key is stored, and rewraps every checked JCE
     * exception with its cause.
     */
    public final byte[] encrypt(byte[] data) throws EncryptionException {
        RSAPublicKey rsaPublicKey = this.publicKey;
        if (rsaPublicKey == null) {
            throw new EncryptionException("Internal Error: No RSA public key available");
        }
        try {
            // PKCS#1 v1.5 padding caps the input at the key length in bytes minus 11. A 2048-bit
            // key takes at most 245 bytes, and longer input fails with IllegalBlockSizeException,
            // rethrown as EncryptionException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, rsaPublicKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException("Internal Error: No such algorithm", e);
        } catch (NoSuchPaddingException e2) {
            throw new EncryptionException("Internal Error: No such padding", e2);
        } catch (InvalidKeyException e3) {
            throw new EncryptionException("Internal Error: Invalid key", e3);
        } catch (BadPaddingException e4) {
            throw new EncryptionException("Internal Error: Bad padding", e4);
        } catch (IllegalBlockSizeException e5) {
            throw new EncryptionException("Internal Error: Illegal block size", e5);
        }
    }

    public final ConnectionStatus getConnectionState() {
        return this.connectionState;
    }

    public final void setConnectionState(ConnectionStatus connectionStatus) {
        this.connectionState = connectionStatus;
    }

    public final void setEncryptionEnabled(boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    public final void setEncryptionSupported(boolean supported) {
        this.encryptionSupported = supported;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        String addinId = this.addinId;
        String name = this.name;
        ConnectionStatus connectionStatus = this.connectionState;
        boolean toBeDeleted = this.toBeDeleted;
        boolean newlyAdded = this.newlyAdded;
        // Leaves out the encryption flags, the key and the notification id.
        StringBuilder builder = StringUtils.newBuilder("add-in=", addinId, " ( name=", name, ", state=");
        builder.append(connectionStatus);
        builder.append(", toDelete=");
        builder.append(toBeDeleted);
        builder.append(", added=");
        builder.append(newlyAdded);
        builder.append(" )");
        return builder.toString();
    }

    public final void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public final void setPublicKey(RSAPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public final void setPublicKeyTimestamp(long timestamp) {
        this.publicKeyTimestamp = timestamp;
    }

    public final void setInactiveSince(long inactiveSince) {
        this.inactiveSince = inactiveSince;
    }

    public final void setToBeDeleted(boolean toBeDeleted) {
        this.toBeDeleted = toBeDeleted;
    }

    /**
     * Returns true if the name, the state or encryptionSupported differed, or if other is flagged
     * notKnownToClient. A null name in other keeps the current name. The state and the support
     * flag are always taken from other.
     */
    public final boolean mergeFrom(SheetConnection2 other) {
        RSAPublicKey ownKey;
        String otherName = other.name;
        boolean changed = false;
        if (otherName != null) {
            changed = !otherName.equals(this.name);
            this.name = other.name;
        }
        ConnectionStatus otherState = other.connectionState;
        ConnectionStatus ownState = this.connectionState;
        changed = changed | (otherState != ownState);
        this.connectionState = otherState;
        boolean otherSupported = other.encryptionSupported;
        changed = changed | (otherSupported != this.encryptionSupported);
        this.encryptionSupported = otherSupported;
        // Encryption settings are taken over only when other supports encryption and is
        // notKnownToClient; otherwise the enabled flag, key and timestamp stay as they are.
        if (other.encryptionSupported) {
            boolean otherNotKnown = other.notKnownToClient;
            changed |= otherNotKnown;
            if (otherNotKnown) {
                boolean enabledChanged = other.encryptionEnabled != this.encryptionEnabled;
                RSAPublicKey otherKey = other.publicKey;
                // A key change counts only when both keys exist and differ; gaining or losing a
                // key is not reported.
                boolean keysChanged = (otherKey == null || (ownKey = this.publicKey) == null || otherKey.equals(ownKey)) ? false : true;
                this.encryptionEnabled = other.encryptionEnabled;
                this.publicKey = other.publicKey;
                this.publicKeyTimestamp = other.publicKeyTimestamp;
                // A switch of the enabled flag wins over a key change, so at most one notification
                // is posted, and it reads the already updated flag. Example: off here, on in other
                // and with different keys posts only ENABLED, and only when a notification id is
                // set.
                if (enabledChanged) {
                    AccountNotificationChannel accountNotificationChannel = camera.Notifications.instance.accountChannel;
                    if (this.notificationId != -1) {
                        accountNotificationChannel.post((this.encryptionEnabled ? EncryptionNotification.ENABLED : EncryptionNotification.DISABLED).createNotification(accountNotificationChannel.context, this));
                    }
                } else if (keysChanged) {
                    AccountNotificationChannel accountNotificationChannel2 = camera.Notifications.instance.accountChannel;
                    if (this.notificationId != -1) {
                        accountNotificationChannel2.post(EncryptionNotification.KEYS_CHANGED.createNotification(accountNotificationChannel2.context, this));
                    }
                }
            }
        }
        return changed;
    }
}
