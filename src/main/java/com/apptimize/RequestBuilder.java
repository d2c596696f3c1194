/*
 * Collects a maximum count, an id set and a parameter list through chained setters that return
 * self(), so subclasses keep their own type. build passes the builder itself to Request, which
 * reads the values through the static accessors.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Self-typed builder whose settings are read by {@link Request}.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> extends BaseBuilder<T, Request> {
    public RequestBuilder(BuildContext context) {
        super(context);
    }

    /**
     * Unset fields stay 0 or null, since build does not check them.
     */
    private int maxCount;
    private Set<Long> ids;
    private List<RequestParam> params;

    public T setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return self();
    }

    /**
     * The set is stored by reference, not copied, so later caller changes show through.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setParams(List<RequestParam> params) {
        this.params = params;
        return self();
    }

    @Override
    public Request build() {
        return new Request(this);
    }

    // Accessors through which Request reads the builder's settings.
    static int maxCountOf(RequestBuilder<?> builder) {
        return builder.maxCount;
    }

    static Set<Long> idsOf(RequestBuilder<?> builder) {
        return builder.ids;
    }

    static List<RequestParam> paramsOf(RequestBuilder<?> builder) {
        return builder.params;
    }
}
