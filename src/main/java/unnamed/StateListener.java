/*
 * Callback interface for switching an active state and signalling completion.
 */
package unnamed;

public interface StateListener {

    public void setActive(boolean active);

    public void onComplete();

}
