/*
 * An atomic slot holding the current disposable, or null when empty.
 */
package refs

import java.util.concurrent.atomic.AtomicReference

class DisposableRef : AtomicReference<disposables.Disposable>()
