/*
 * Wraps one immutable value beside an abstract action, and foo picks one of three anonymous
 * subclasses by an int.
 */
package com.telnolin.android.gdm.utils;

import java.io.IOException;

abstract class Holder<T> {

    private final T object;

    protected Holder(T object) {
        this.object = object;
    }

    abstract public void doSomething();

    public T get() {
        return object;
    }

    /**
     * 0 gives a String holder with an empty string, 1 an Integer 1, 2 a Double 1.0, and any other
     * value null; every doSomething body is empty.
     */
    public static Holder foo(int opt) {

        return opt == 0 ? new Holder<String>("") {

            @Override
            public void doSomething() {
            }
        }
                :
                opt == 1 ? new Holder<Integer>(1) {
                    @Override
                    public void doSomething() {
                    }
                }
                        :
                        opt == 2 ? new Holder<Double>(1d) {
                            @Override
                            public void doSomething() {
                            }
                        } : null;
    }

    public static void main(String... args) throws IOException {
        int x = 0;
        // x is 0, so h is the String variant and doSomething returns at once.
        Holder h = foo(x);
        h.doSomething();
    }
}
