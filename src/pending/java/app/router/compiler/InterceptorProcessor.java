/*
 * Annotation processor for ARouter's Interceptor annotation, registered through AutoService, which
 * holds annotated elements keyed by an integer and a type mirror that starts null.
 */
package app.router.compiler;

import com.google.auto.service.AutoService;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.processing.Processor;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.type.TypeMirror;

@SupportedAnnotationTypes({"com.alibaba.android.arouter.facade.annotation.Interceptor"})
@AutoService(Processor.class)
public class InterceptorProcessor extends BaseProcessor {

    // TreeMap keeps keys in ascending order, and a second element put under an existing key
    // replaces the first.
    public Map<Integer, Element> interceptorElements = new TreeMap<>();
    public TypeMirror interceptorType = null;

}
