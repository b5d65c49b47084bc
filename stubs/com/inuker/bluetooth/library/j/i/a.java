// Stands in for the Bluetooth client library's connect options and their builder (compiled names).
package com.inuker.bluetooth.library.j.i;

public class a {
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    a(b builder) {
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    /**
     * Unset fields stay 0 here, so the connect timer is posted with no delay; the library's
     * builder starts with non-zero timeouts.
     */
    public static class b {
        private int connectRetry;
        private int connectTimeout;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout;

        public b f(int retry) {
            connectRetry = retry;
            return this;
        }

        public b g(int ms) {
            connectTimeout = ms;
            return this;
        }

        public b h(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public b i(int ms) {
            serviceDiscoverTimeout = ms;
            return this;
        }

        /** build */
        public a e() {
            return new a(this);
        }
    }
}
