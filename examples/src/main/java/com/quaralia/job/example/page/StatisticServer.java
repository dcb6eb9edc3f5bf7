/*
 * Starts an embedded Tomcat that listens only on the loopback address and passes every request to
 * a Spring MVC DispatcherServlet. The servlet's web context is built from WebConfig, which imports
 * the statistics controller and puts a UTF-8 string converter first. main loads the page settings,
 * starts the server and then blocks until shutdown. start can also be called on its own; it
 * returns the running Tomcat so the caller can read the bound port and stop it.
 */
package com.quaralia.job.example.page;

import com.quaralia.job.page.EpointJobStatisMinuteAction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves the statistics controller (/statistic/init and /statistic/getLineChartData) with Spring
 * MVC's DispatcherServlet in an embedded Tomcat on 127.0.0.1, at the port of the setting
 * statistic.port (default 8090).
 */
public class StatisticServer
{
    public static void main(String[] args) throws Exception {
        PageRequest.initSettings();
        // Integer.getInteger reads a JVM system property, not an environment variable, and falls
        // back to 8090 when the property is absent or not an integer.
        Tomcat tomcat = start(Integer.getInteger("statistic.port", 8090));
        // getLocalPort gives the port actually bound, which differs from the requested one when 0
        // was passed.
        System.out.println("serving http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/statistic/init");
        tomcat.getServer().await();
    }

    /**
     * @param port 0 for any free port
     */
    public static Tomcat start(int port) throws LifecycleException, IOException {
        Tomcat tomcat = new Tomcat();
        // Each start gets its own fresh temporary base directory, so two servers never share a
        // work directory.
        tomcat.setBaseDir(Files.createTempDirectory("statistic-tomcat").toString());
        tomcat.setPort(port);
        // Without this address the connector would accept connections on every interface.
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // Empty path makes this the root context; the null docBase means no static files are
        // served.
        Context context = tomcat.addContext("", null);
        AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
        web.register(WebConfig.class);
        // Load-on-startup 1 creates the dispatcher, and with it the Spring context, while Tomcat
        // starts rather than on the first request.
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(web)).setLoadOnStartup(1);
        // The default mapping "/" sends every path not otherwise mapped to the dispatcher.
        context.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        return tomcat;
    }

    @Configuration
    @EnableWebMvc
    @Import(EpointJobStatisMinuteAction.class)
    static class WebConfig implements WebMvcConfigurer
    {
        /**
         * The controller answers JSON text, which may hold Chinese: send strings as UTF-8.
         */
        @Override
        public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
            // Converters are tried in list order, so index 0 makes this UTF-8 converter write
            // strings before Spring's default one, which uses ISO-8859-1.
            converters.add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        }
    }
}
