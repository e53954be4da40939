package hk.velbevo;

/**
 * Input modes with their display names.
 * 
 */
public enum InputMode {
    /**
     * toString returns these labels, so anything printing a mode shows the Chinese name.
     */
    ENGLISH("英文"), CANTONESE("廣東話");

    private String message;

    /**
     * @param data
     *            the data to be set to message
     */
    InputMode(final String data) {
        message = data;
    }

    @Override
    public String toString() {
        return message;
    }
}
