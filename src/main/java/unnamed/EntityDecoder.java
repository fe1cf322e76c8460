package unnamed;

/**
 * Expands the [token] placeholders of template texts and urls, and works out the layout
 * specs (xpos, ypos, width, height...) of the templates.
 */
public final class EntityDecoder {

    public EntityDecoder() {
    }

    /**
     * Value of a [token]: the XML entities (amp, lt, gt, quot, apos, nbsp, #n); any other token
     * stands for itself.
     */
    public final String decode(String token) {
        if (token.equals("amp")) return "&";
        if (token.equals("lt")) return "<";
        if (token.equals("gt")) return ">";
        if (token.equals("quot")) return "\"";
        if (token.equals("apos")) return "'";
        if (token.equals("nbsp")) return " ";
        if (token.startsWith("#") && token.length() > 1) {
            try {
                return String.valueOf((char) Integer.parseInt(token.substring(1)));
            } catch (NumberFormatException e) {
                return token;
            }
        }
        return token;
    }

    /**
     * Value of a layout spec: integers, the screen size as w/width and h/height, joined by
     * + - * / from left to right ("w-10", "h/2").
     */
    public final int evaluate(String spec) {
        String s = spec.trim();
        int result = 0;
        char op = '+';
        int i = 0;
        while (i < s.length()) {
            int start = i;
            while (i < s.length() && "+-*/".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String term = s.substring(start, i).trim();
            int value = term.length() == 0 ? 0 : term(term);
            if (op == '+') result += value;
            else if (op == '-') result -= value;
            else if (op == '*') result *= value;
            else if (value != 0) result /= value;
            if (i < s.length()) {
                op = s.charAt(i);
                i++;
            }
        }
        return result;
    }

    private int term(String term) {
        if (term.equals("w") || term.equals("width")) return screenWidth();
        if (term.equals("h") || term.equals("height")) return screenHeight();
        return Integer.parseInt(term);
    }

    private static int screenWidth() {
        return MainScreen.getApp().getCanvas().getWidth();
    }

    private static int screenHeight() {
        return MainScreen.getApp().getCanvas().getHeight();
    }
}
