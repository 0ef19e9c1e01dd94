// Stand-in for androidx.lifecycle ViewModelProvider.Factory (R8-renamed).
package unnamed;

public interface ObjectFactory {
    AbstractStore create(Class cls);
}
