// Stand-in for the androidx data-binding runtime, which no registry here serves (see README).
package androidx.databinding;

public interface DataBindingComponent {
}
