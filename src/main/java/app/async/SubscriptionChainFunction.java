package app.async;

import l5.g_2;
import l5.k_2;

import p6.h_2;

/**
 * Each interface method casts the three fields to its own types, so an instance only works through
 * the interface it was built for.
 */
public final class SubscriptionChainFunction implements r5.b_2.a_2, p6.a_2 {
    public final Object owner;
    public final Object current;
    public final Object previous;

    public SubscriptionChainFunction(Object owner, Object current, Object previous) {
        this.owner = owner;
        this.current = current;
        this.previous = previous;
    }

    @Override
    public final Object b() {
        ExecutorTaskSubmitter submitter = (ExecutorTaskSubmitter) owner;
        k_2 request = (k_2) this.current;
        g_2 callback = (g_2) previous;
        submitter.codec.d0(request, callback);
        submitter.transport.b(request, 1);
        return null;
    }

    /**
     * The input is unused. Yields FALSE unless current succeeded with a value whose c differs from
     * previous.
     */
    @Override
    public final Object d(h_2 input) {
        o7.b_2 values = (o7.b_2) owner;
        h_2 current = (h_2) this.current;
        h_2 previous = (h_2) this.previous;

        if (current.l() && current.h() != null) {
            p7.d_2 context = (p7.d_2) current.h();
            if (previous.l()) {
                p7.d_2 prevContext = (p7.d_2) previous.h();
                // Nothing to do when both results carry the same value
                if (prevContext != null && context.c.equals(prevContext.c)) {
                    return p6.k_2.d(Boolean.FALSE);
                }
            }
            // The follow-up step runs on values.c.
            h_2 subscriptionChain = values.e.d(context);
            o7.a_2 next = new o7.a_2(values);
            return subscriptionChain.e(values.c, next);
        }
        return p6.k_2.d(Boolean.FALSE);
    }

}
