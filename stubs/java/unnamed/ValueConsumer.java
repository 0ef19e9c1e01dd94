// Stand-in for androidx.lifecycle Observer (R8-renamed).
package unnamed;

public interface ValueConsumer {
    void showLogContents(Object value);
}
