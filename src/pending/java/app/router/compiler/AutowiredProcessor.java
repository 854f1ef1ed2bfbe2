/*
 * Annotation processor for ARouter's Autowired annotation, registered as a javax Processor service
 * through AutoService. It builds two static type handles through fi.c_2.o, one for ARouter's
 * launcher class and one for android.util.Log, and keeps a map from enclosing type to annotated
 * elements.
 */
package app.router.compiler;

import com.google.auto.service.AutoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.Processor;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * The processor receives only elements carrying this fully qualified annotation type.
 */
@SupportedAnnotationTypes({"com.alibaba.android.arouter.facade.annotation.Autowired"})
@AutoService(Processor.class)
public class AutowiredProcessor extends BaseProcessor {


    // Full qualified name of the ARouter class
    public static final fi.c_2 aRouterClass = fi.c_2.o("com.alibaba.android.arouter.launcher", "ARouter");
    // Built the same way as aRouterClass, from the android.util package and the Log name.
    public static final fi.c_2 logClass = fi.c_2.o("android.util", "Log");

    // Cache
    public Map<TypeElement, List<Element>> elementsByType = new HashMap<>();
}
