/*
 * Loads the Spring context from applicationContext.xml and registers a shutdown hook that closes
 * it when the JVM exits. The main thread then joins itself, so it blocks forever.
 */
package com.mt.mtstar;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 启动后端：加载applicationContext.xml，直到进程被结束
 */
public class Main {

    public static void main(String[] args) throws InterruptedException {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        context.registerShutdownHook();
        Thread.currentThread().join();
    }
}
