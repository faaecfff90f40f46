package channels;

/** A kind of notification: the name of its channel and the id its notifications start from. */
public final class NotificationType {

  public final String name;
  public final int id;

  public NotificationType(final String name, final int id) {
    this.name = name;
    this.id = id;
  }
}
