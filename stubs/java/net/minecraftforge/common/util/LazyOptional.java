// Stand-in for Forge 47's net.minecraftforge.common.util.LazyOptional: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.common.util;

import java.util.Objects;

/**
 * An optional whose value comes from a supplier asked once, on first use.
 */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        Objects.requireNonNull(consumer);
        if (isPresent()) {
            consumer.accept(value());
        }
    }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        }
        U mapped = mapper.apply(value());
        return mapped == null ? empty() : of(() -> mapped);
    }

    public T orElse(T other) {
        return isPresent() ? value() : other;
    }

    private T value() {
        if (resolved == null) {
            // A null from the supplier throws NullPointerException here, while Forge's
            // LazyOptional throws IllegalStateException and resolves the value under a lock.
            resolved = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        }
        return resolved;
    }
}
