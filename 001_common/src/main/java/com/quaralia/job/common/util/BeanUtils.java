/*
 * Copies bean properties with a cglib BeanCopier. Instances build one copier for a fixed class
 * pair and reuse it, while the static methods build a fresh copier on each call. Both paths end in
 * _copyProperties, which creates the target through its no-arg constructor and copies properties
 * into it without a converter.
 */
package com.quaralia.job.common.util;

import java.util.Objects;

import net.sf.cglib.beans.BeanCopier;

public class BeanUtils<S, T> {
    private BeanCopier copier;

    public BeanUtils( Class<S> sourceClass, Class<T> targetClass){
        this.copier = BeanCopier.create(sourceClass,targetClass,false);
    }

    public BeanUtils( Class<T> beanClass){
        this.copier = BeanCopier.create(beanClass,beanClass,false);
    }
    @SuppressWarnings("unchecked")
    public T copyBean(T t){
        if(Objects.isNull(t)){
            throw new IllegalArgumentException();
        }
        // Reuses the copier built in the constructor, which was made for the constructor's classes
        // and not for t's runtime class.
        return _copyProperties(t,(Class<T>) t.getClass(),copier);
    }
    public T copyProperties(Object source,Class<T> targetClass){
        if(Objects.isNull(source) || Objects.isNull(targetClass)) {
            throw new IllegalArgumentException();
        }
        return _copyProperties(source,targetClass,copier);
    }
    @SuppressWarnings("unchecked")
    public static <T> T staticCopyBean(T t){
        if(Objects.isNull(t)){
            throw new IllegalArgumentException();
        }
        return _copyProperties(t,(Class<T>) t.getClass(),null);
    }
    public static <T> T staticCopyProperties(Object source,Class<T> targetClass){

        if(Objects.isNull(source) || Objects.isNull(targetClass)) {
            throw new IllegalArgumentException();
        }
        return _copyProperties(source,targetClass,null);
    }

    private static <T> T _copyProperties(Object source,Class<T> targetClass,BeanCopier copier){
        if(null == copier){
            // A null copier marks a static call, so a copier is built from the source's runtime
            // class on every such call.
            copier = BeanCopier.create(source.getClass(),targetClass,false);
        }
        T t = null;
        try {
            // The target needs an accessible no-arg constructor, and either failure is rethrown as
            // IllegalArgumentException.
            t = targetClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        copier.copy(source,t,null);
        return t;
    }
}
