// Stand-in for androidx.lifecycle Observer (R8-renamed).
package unnamed;

public interface ValueConsumer {
    void onChanged(Object value);
}
