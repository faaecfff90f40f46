package licensing;

/**
 * A reply of the MOAS licence server: a licence (LicenseInfo) or a refusal with its reason
 * (ServerResponse).
 */
public interface ServerReply {
}
