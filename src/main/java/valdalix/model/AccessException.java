/*
 * A checked exception that carries only a message.
 */
package valdalix.model;

public class AccessException extends Exception {
    private static final long serialVersionUID = 4712242407202301724L;

    public AccessException(String msg)  {
        super(msg);
    }

}
