/*
 * Copies bean properties into a freshly constructed target object using cglib's BeanCopier.
 * Instance methods reuse one copier built from the constructor's class pair. The static methods
 * pass null, so a new copier is created for each call. Every entry point rejects null arguments
 * with IllegalArgumentException.
 */
package com.quaralia.job.executor.util;

import java.util.Objects;

import org.springframework.cglib.beans.BeanCopier;

/**
 * bean属性复制，基于cglib
 */
public class BeanUtils<S, T> {

    /**
     * Created without a converter and shared by every instance copy call.
     */
    private BeanCopier copier;

    public BeanUtils(Class<S> sourceClass, Class<T> targetClass) {
        this.copier = BeanCopier.create(sourceClass, targetClass, false);
    }

    public BeanUtils(Class<T> beanClass) {
        this.copier = BeanCopier.create(beanClass, beanClass, false);
    }

    @SuppressWarnings("unchecked")
    public T copyBean(T bean) {
        if (Objects.isNull(bean)) {
            throw new IllegalArgumentException();
        }
        // The target is the bean's runtime class, but the copy still uses the constructor's
        // copier.
        return _copyProperties(bean, (Class<T>) bean.getClass(), copier);
    }

    public T copyProperties(Object source, Class<T> targetClass) {
        if (Objects.isNull(source) || Objects.isNull(targetClass)) {
            throw new IllegalArgumentException();
        }
        return _copyProperties(source, targetClass, copier);
    }

    @SuppressWarnings("unchecked")
    public static <T> T staticCopyBean(T bean) {
        if (Objects.isNull(bean)) {
            throw new IllegalArgumentException();
        }
        return _copyProperties(bean, (Class<T>) bean.getClass(), null);
    }

    public static <T> T staticCopyProperties(Object source, Class<T> targetClass) {
        if (Objects.isNull(source) || Objects.isNull(targetClass)) {
            throw new IllegalArgumentException();
        }
        return _copyProperties(source, targetClass, null);
    }

    /**
     * 未传入copier时按源对象与目标类型临时创建
     */
    private static <T> T _copyProperties(Object source, Class<T> targetClass, BeanCopier copier) {
        if (null == copier) {
            copier = BeanCopier.create(source.getClass(), targetClass, false);
        }
        T t = null;
        try {
            // Requires an accessible no-arg constructor; reflective failures become
            // IllegalArgumentException.
            t = targetClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        // A null converter is passed, matching the false flag given to create.
        copier.copy(source, t, null);
        return t;
    }


}
