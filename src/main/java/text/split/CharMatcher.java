package text.split;

public final class CharMatcher {
    public static final CharMatcher NONE = new CharMatcher(0);
    public final int value;

    public CharMatcher(final int value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        switch (this.value) {
            case 0: {
                return "CharMatcher.none()";
            }
            default: {
                final StringBuilder stringBuilder = new StringBuilder("CharMatcher.is('");
                final char[] chars = new char[6];
                int i = 0;
                chars[0] = '\\';
                chars[1] = 'u';
                chars[2] = '\0';
                chars[3] = '\0';
                chars[4] = '\0';
                chars[5] = '\0';
                char code = ',';
                while (i < 4) {
                    chars[5 - i] = "0123456789ABCDEF".charAt(code & '\u000f');
                    code >>= 4;
                    ++i;
                }
                stringBuilder.append(String.copyValueOf(chars));
                stringBuilder.append("')");
                return stringBuilder.toString();
            }
        }
    }
}
