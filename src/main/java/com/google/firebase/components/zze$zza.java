/*
 * Holds one component's node in a dependency graph: the component plus a set of dependents and a
 * set of still-unresolved dependencies. c() reports when no dependencies remain and d() when
 * nothing depends on it. Because the sets are hash sets, adding the same node twice has no effect.
 */
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class zze$zza {
    private final Component<?> a;
    // Nodes that depend on this one
    private final Set<zze$zza> b = new HashSet();
    // Dependencies not yet resolved
    private final Set<zze$zza> c = new HashSet();

    zze$zza(Component<?> component) {
        this.a = component;
    }

    final void a(zze$zza node) {
        this.b.add(node);
    }

    final void b(zze$zza node) {
        this.c.add(node);
    }

    final Set<zze$zza> a() {
        return this.b;
    }

    final void c(zze$zza dependency) {
        // Called as a dependency is resolved; once the last one is removed, c() returns true.
        this.c.remove(dependency);
    }

    final Component<?> b() {
        return this.a;
    }

    final boolean c() {
        return this.c.isEmpty();
    }

    final boolean d() {
        return this.b.isEmpty();
    }
}
