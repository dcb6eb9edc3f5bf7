package com.quaralia.job.example.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quaralia.basic.cache.ServiceImplTypeEnum;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.authorize.DataSourceTamperedDefense;
import com.quaralia.core.dto.Component;
import com.quaralia.core.dto.RequestContext;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.page.EpointJobAbstractAction;
import com.quaralia.job.page.config.service.EpointJobClientConfigService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RestController;

/**
 * Does the web framework's part for one request to a page action, and prints what the page
 * answers as JSON:
 *
 * <pre>
 * PageRequest Action [method [arg...]] [-p name=value]... [-s property=value]...
 *             [--page first,size] [--select key,...] [--components id,...]
 * </pre>
 *
 * Action is a class of com.quaralia.job.page (or a full class name). -p sets a request parameter,
 * -s binds a property through its setter after pageLoad (dataBean.key=value sets a key of a Record
 * property). A DataGridModel that the method returns is fetched for one page (--page, else 0,10),
 * with --select as its selected keys. The page's form fields are printed with its callback params.
 * --components runs the data source tamper defense over the components named.
 */
public class PageRequest
{
    private static final List<Class<?>> BOUND_TYPES = Arrays.asList(String.class, int.class, Date.class, Record.class);

    public static void main(String[] args) throws Exception {
        initSettings();
        System.out.println(JSON.toJSONString(run(args), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * As the framework does at start for the @Cache settings service: the settings table into
     * memory.
     */
    public static void initSettings() {
        new EpointJobClientConfigService().init(EpointJobClientConfigService.class.getName(), "init",
                ServiceImplTypeEnum.CACHE_LOCAL.val());
    }

    public static Map<String, Object> run(String... args) throws Exception {
        List<String> positional = new ArrayList<>();
        Map<String, String> parameters = new LinkedHashMap<>();
        Map<String, String> properties = new LinkedHashMap<>();
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if ("-p".equals(args[i]) || "-s".equals(args[i])) {
                String[] pair = args[++i].split("=", 2);
                ("-p".equals(args[i - 1]) ? parameters : properties).put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            else if (args[i].startsWith("--")) {
                options.put(args[i], args[++i]);
            }
            else {
                positional.add(args[i]);
            }
        }
        String actionName = positional.get(0);
        Class<?> actionClass = Class.forName(actionName.contains(".") ? actionName : "com.quaralia.job.page." + actionName);
        BaseController action = (BaseController) actionClass.getDeclaredConstructor().newInstance();
        parameters.forEach(action::setRequestParameter);
        String methodName = positional.size() > 1 ? positional.get(1) : null;

        Map<String, Object> out = new LinkedHashMap<>();
        String refusal = action.authorize(methodName == null ? "pageLoad" : methodName);
        if (StringUtil.isNotBlank(refusal)) {
            out.put("refused", refusal);
            return out;
        }
        action.pageLoad();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            bind(action, property.getKey(), property.getValue());
        }
        if (options.containsKey("--page") || options.containsKey("--select")) {
            grid((DataGridModel<?>) method(actionClass, "getDataGridData", 0).invoke(action), options);
        }
        Object result = null;
        if (methodName != null) {
            List<String> values = positional.subList(2, positional.size());
            Method method = method(actionClass, methodName, values.size());
            Object[] arguments = new Object[values.size()];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = convert(values.get(i), method.getParameterTypes()[i]);
            }
            result = method.invoke(action, arguments);
            if (result instanceof DataGridModel) {
                result = grid((DataGridModel<?>) result, options);
            }
        }
        if (options.containsKey("--components") && action instanceof EpointJobAbstractAction) {
            List<Component> components = new ArrayList<>();
            for (String id : options.get("--components").split(",")) {
                components.add(new Component(id));
            }
            DataSourceTamperedDefense defense = new DataSourceTamperedDefense();
            RestController page = actionClass.getAnnotation(RestController.class);
            Map<String, Object> verdict = new LinkedHashMap<>();
            verdict.put("verdict", ((EpointJobAbstractAction) action).defense(defense, new RequestContext(components),
                    page == null ? actionClass.getSimpleName() : page.value()));
            verdict.put("checked", defense.getCheckedIds());
            out.put("defense", verdict);
        }
        out.put("properties", properties(action));
        out.put("callbackParams", action.getCallbackParams());
        out.put("result", result);
        return out;
    }

    /**
     * The page's form fields as they go back to the page: each property of a type that binding
     * fills.
     */
    private static Map<String, Object> properties(Object action) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Method getter : action.getClass().getMethods()) {
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && BOUND_TYPES.contains(getter.getReturnType())) {
                String suffix = getter.getName().substring(3);
                values.put(Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1), getter.invoke(action));
            }
        }
        return values;
    }

    /**
     * Sets the page and selected keys given, then fetches the rows and their count.
     */
    private static Map<String, Object> grid(DataGridModel<?> model, Map<String, String> options) {
        if (options.containsKey("--page")) {
            String[] page = options.get("--page").split(",");
            model.setPage(Integer.parseInt(page[0].trim()), Integer.parseInt(page[1].trim()));
        }
        if (options.containsKey("--select")) {
            model.setSelectKeys(Arrays.asList(options.get("--select").split(",")));
        }
        Map<String, Object> grid = new LinkedHashMap<>();
        grid.put("data", model.getWrappedData());
        grid.put("rowCount", model.getRowCount());
        return grid;
    }

    private static void bind(Object action, String property, String value) throws Exception {
        String[] path = property.split("\\.", 2);
        String suffix = Character.toUpperCase(path[0].charAt(0)) + path[0].substring(1);
        if (path.length > 1) {
            ((Record) method(action.getClass(), "get" + suffix, 0).invoke(action)).set(path[1], value);
            return;
        }
        Method setter = method(action.getClass(), "set" + suffix, 1);
        setter.invoke(action, convert(value, setter.getParameterTypes()[0]));
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == Date.class) {
            return EpointDateUtil.convertString2Date(value);
        }
        return value;
    }

    private static Method method(Class<?> type, String name, int parameterCount) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + parameterCount + " argument(s) in " + type.getName());
    }
}
