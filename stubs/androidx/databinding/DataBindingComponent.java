// Stand-in for androidx.databinding.DataBindingComponent, which AGP's dataBinding generates per app (the
// databinding runtime is not served). The project binds no custom adapters, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
