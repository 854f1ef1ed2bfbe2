package scope;

/**
 * The scope a presenter's requests are bound to ({@code.as(AutoDispose.autoDisposable(scopeProvider))}),
 * ending at a lifecycle event of type E.
 */
public interface ScopeProvider<E> extends com.uber.autodispose.ScopeProvider {
}
