package com.solnoro.util;

public final class ObjectPools2 {

    public static class SimplePool<T> {

        private final Object[] pool;

        private int size;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            this.pool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public T acquire() {
            if (this.size > 0) {
                final int lastPooledIndex = this.size - 1;
                T instance = (T) this.pool[lastPooledIndex];
                this.pool[lastPooledIndex] = null;
                this.size--;
                return instance;
            }
            return null;
        }

        public boolean release(T instance) {
            if (contains(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }

            if (this.size < this.pool.length) {
                this.pool[this.size] = instance;
                this.size++;
                return true;
            }
            return false;
        }

        private boolean contains(T instance) {
            boolean result = false;
            for (int i = 0; i < this.size; i++) {
                if (this.pool[i] == instance) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {

        private final Object lock = new Object();

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            synchronized (this.lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (this.lock) {
                return super.release(instance);
            }
        }
    }
}
