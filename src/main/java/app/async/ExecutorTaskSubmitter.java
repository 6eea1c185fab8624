package app.async;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import l5.o_2;

import m5.e;

import p5.m_2;

import r3.g_2;

/**
 * Each task is wrapped in a step and run on the executor. submit returns without waiting for it.
 */
public final class ExecutorTaskSubmitter implements TaskSubmitter {
    /**
     * The logger is named after o_2, not this class.
     */
    public static final Logger logger = Logger.getLogger(o_2.class.getName());

    public final Executor executor;
    public final e client;
    public final m_2 transport;
    public final q5.c_2 codec;
    public final r5.b_2 interceptorChain;

    public ExecutorTaskSubmitter(Executor executor, e client, m_2 transport, q5.c_2 codec, r5.b_2 interceptorChain) {
        this.executor = executor;
        this.client = client;
        this.transport = transport;
        this.codec = codec;
        this.interceptorChain = interceptorChain;
    }

    @Override
    public final void submit(m0.d_2 task, l5.a_2 options, l5.c_2 listener) {
        g_2 step = new g_2(this, listener, task, options, 1);
        executor.execute(step);
    }
}
