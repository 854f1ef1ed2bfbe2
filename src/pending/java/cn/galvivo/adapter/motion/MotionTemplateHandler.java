/*
 * Turns an XML motion template into a MotionTimeline in two passes. handle uses dom4j to read the
 * template element into a MotionTemplate: the frame count, the visual width, height, angle and far
 * value, and optional lists of image projects, camera motions and text projects. convert then
 * expands each keyframed motion into per-frame values that are addressed by absolute frame index.
 * Both passes share readPoint, getInteger and getFloat, so absent or unparsable numbers become
 * zero instead of errors. Positions, translations and camera points are mapped from template
 * coordinates into units of half the width, while rotation and scale keep their template values.
 */
package cn.galvivo.adapter.motion;

import cn.galvivo.util.ListUtil;

import com.galmelix.zhang.gles20.motion.CameraFrame;
import com.galmelix.zhang.gles20.motion.MotionTimeline;
import com.galmelix.zhang.gles20.motion.BaseProject;
import com.galmelix.zhang.gles20.motion.PhotoMotion;
import com.galmelix.zhang.gles20.motion.Point3D;
import com.galmelix.zhang.gles20.motion.Position3D;
import com.galmelix.zhang.gles20.parent.ImageProject;
import com.galmelix.zhang.gles20.parent.TextProject;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A single-constant enum used as a stateless singleton; all calls go through INS.
 */
public enum MotionTemplateHandler {
    INS;

    /**
     * Expects root to hold a template element with a visual child. The projects, camera and texts
     * sections are each optional. Inside a section that is present, every entry needs a motions
     * element, and every motion needs its rotate, scale and translate children (or eye and
     * observe), each with start and end points.
     */
    public MotionTemplate handle(Element root) {
        Element templateNode = root.element("template");
        MotionTemplate motionTemplate = new MotionTemplate();
        // getInteger cuts fractional text at the decimal point, so "120.9" gives 120.
        motionTemplate.setFrameCount(getInteger(templateNode.attributeValue("frame-count")));
        Element visualNode = templateNode.element("visual");
        motionTemplate.setWidth(getInteger(visualNode.attributeValue("width")));
        motionTemplate.setHeight(getInteger(visualNode.attributeValue("height")));
        motionTemplate.setAngle(getFloat(visualNode.attributeValue("angle")));
        motionTemplate.setFar(getInteger(visualNode.attributeValue("far")));
        // -- projects
        Element projectsNode = templateNode.element("projects");
        if(projectsNode != null) {
            List<Element> projectNodeList = projectsNode.elements("project");
            List<Project> projects = new ArrayList<>();
            for (Element projectNode : projectNodeList) {
                Project project = new Project();
                project.setPosition(anyPosition(projectNode));
                List<Element> motionNodeList = projectNode.element("motions").elements("motion");
                List<Motion> motions = new ArrayList<>();
                for (Element motionNode : motionNodeList) {
                    Motion motion = new Motion();
                    // Inclusive frame indexes; convert later fills end - start + 1 frames from
                    // these.
                    motion.setStart(getInteger(motionNode.attributeValue("start")));
                    motion.setEnd(getInteger(motionNode.attributeValue("end")));
                    // -- rotate
                    Element rotateNode = motionNode.element("rotate");
                    motion.setRotateStart(readPoint(rotateNode.element("start")));
                    motion.setRotateEnd(readPoint(rotateNode.element("end")));
                    // -- scale
                    Element scaleNode = motionNode.element("scale");
                    motion.setScaleStart(readPoint(scaleNode.element("start")));
                    motion.setScaleEnd(readPoint(scaleNode.element("end")));
                    // -- translate
                    Element translateNode = motionNode.element("translate");
                    motion.setTranslateStart(readPoint(translateNode.element("start")));
                    motion.setTranslateEnd(readPoint(translateNode.element("end")));
                    // -- add
                    motions.add(motion);
                }
                project.setMotions(motions);
                projects.add(project);
            }
            motionTemplate.setProjects(projects);
        }
        // -- /projects
        // -- camera
        Element cameraNode = templateNode.element("camera");
        if(cameraNode != null) {
            List<Element> motionNodeList = cameraNode.element("motions").elements("motion");
            List<CameraMotion> cameraMotions = new ArrayList<>();
            for (Element motionNode : motionNodeList) {
                CameraMotion cameraMotion = new CameraMotion();
                cameraMotion.setStart(getInteger(motionNode.attributeValue("start")));
                cameraMotion.setEnd(getInteger(motionNode.attributeValue("end")));
                // -- eye
                Element eyeNode = motionNode.element("eye");
                cameraMotion.setEyeStart(readPoint(eyeNode.element("start")));
                cameraMotion.setEyeEnd(readPoint(eyeNode.element("end")));
                // -- observe
                Element observeNode = motionNode.element("observe");
                cameraMotion.setObserveStart(readPoint(observeNode.element("start")));
                cameraMotion.setObserveEnd(readPoint(observeNode.element("end")));
                // -- add
                cameraMotions.add(cameraMotion);
            }
            motionTemplate.setMotions(cameraMotions);
        }
        // -- /camera
        // -- texts
        Element textsNode = templateNode.element("texts");
        // Text entries use the same layout and Motion type as projects but go into a separate
        // list, so convert can build TextProject objects from them.
        if(textsNode != null) {
            List<Element> textNodeList = textsNode.elements("text");
            List<Project> textProjects = new ArrayList<>();
            for (Element textNode : textNodeList) {
                Project project = new Project();
                project.setPosition(anyPosition(textNode));
                List<Element> motionNodeList = textNode.element("motions").elements("motion");
                List<Motion> motions = new ArrayList<>();
                for (Element motionNode : motionNodeList) {
                    Motion motion = new Motion();
                    motion.setStart(getInteger(motionNode.attributeValue("start")));
                    motion.setEnd(getInteger(motionNode.attributeValue("end")));
                    // -- rotate
                    Element rotateNode = motionNode.element("rotate");
                    motion.setRotateStart(readPoint(rotateNode.element("start")));
                    motion.setRotateEnd(readPoint(rotateNode.element("end")));
                    // -- scale
                    Element scaleNode = motionNode.element("scale");
                    motion.setScaleStart(readPoint(scaleNode.element("start")));
                    motion.setScaleEnd(readPoint(scaleNode.element("end")));
                    // -- translate
                    Element translateNode = motionNode.element("translate");
                    motion.setTranslateStart(readPoint(translateNode.element("start")));
                    motion.setTranslateEnd(readPoint(translateNode.element("end")));
                    // -- add
                    motions.add(motion);
                }
                project.setMotions(motions);
                textProjects.add(project);
            }
            motionTemplate.setTextProjects(textProjects);
        }
        // -- /texts

        return motionTemplate;
    }

    /**
     * Reads the x, y and z attributes; getFloat turns a missing or malformed attribute into 0 for
     * that axis.
     */
    private Point3D readPoint(Element node) {
        Point3D point = new Point3D();
        point.x = getFloat(node.attributeValue("x"));
        point.y = getFloat(node.attributeValue("y"));
        point.z = getFloat(node.attributeValue("z"));
        return point;
    }

    /**
     * Allocates one CameraFrame per template frame up front, and each camera motion then
     * overwrites only its own span. Frames outside every motion keep default CameraFrame values,
     * and where spans overlap the later motion wins. Image and text lists are built only when the
     * template has entries.
     */
    public MotionTimeline convert(MotionTemplate template) {
        MotionTimeline timeline = new MotionTimeline<>();
        timeline.setFrameCount(template.getFrameCount()); // <-- frame-count
        // Half the width is the unit for every converted coordinate; with width 720, shortLength
        // is 360, so x = 0 maps to -1 and x = 720 maps to 1.
        int shortLength = template.getWidth() / 2; // <-- short-length
        // The far value expressed in half-width units: far 1800 with shortLength 360 gives 5.
        float whRatio = template.getFar() / shortLength;
        // empty camera frame list
        List<CameraFrame> cameraFrames = new ArrayList<>();  // <-- cameraFrames
        for(int i=0; i<template.getFrameCount(); i++) {
            cameraFrames.add(new CameraFrame());
        }
        timeline.setCameraFrames(cameraFrames);
        // -- camera
        for(CameraMotion cameraMotion : template.getMotions()) {
            // Inclusive span, so start 10 and end 19 give 10 frames. If end comes before start,
            // the count is zero or negative, no points are produced and the motion leaves the
            // frames unchanged.
            int frameCount = cameraMotion.getEnd() - cameraMotion.getStart() + 1;
            List<Point3D> eyePoints = getPoints(cameraMotion.getEyeStart(), cameraMotion.getEyeEnd(),
                    frameCount, template, shortLength, true);
            List<Point3D> observePoints = getPoints(cameraMotion.getObserveStart(), cameraMotion.getObserveEnd(),
                    frameCount, template, shortLength, true);
            for(int i=0; i<frameCount; i++) {
                // start + i must stay below the template frame count, or ArrayList.get throws
                // IndexOutOfBoundsException.
                CameraFrame cameraFrame = cameraFrames.get(cameraMotion.getStart()+i);
                cameraFrame.eye = eyePoints.get(i);
                cameraFrame.observe = observePoints.get(i);
                // Only eye and observe change across the span; angle and ratio are the same on
                // every frame a camera motion covers.
                cameraFrame.angle = template.getAngle();
                cameraFrame.ratio = whRatio;
            }
        }
        // -- /camera
        // -- projects
        if(ListUtil.isNotEmpty(template.getProjects())) {
            List<ImageProject> imageProjects = new ArrayList<>(); // <-- imageProjects
            timeline.setImageProjects(imageProjects);
            for (Project project : template.getProjects()) {
                ImageProject imageProject = new ImageProject(); // <-- imageProject
                convertProject(imageProject, project, template, shortLength);
                imageProjects.add(imageProject);
            }
        }
        // -- /projects
        // -- texts
        if(ListUtil.isNotEmpty(template.getTextProjects())) {
            List<TextProject> textProjects = new ArrayList<>(); // <-- textProjects
            timeline.setTextProjects(textProjects);
            for (Project project : template.getTextProjects()) {
                TextProject textProject = new TextProject(); // <-- textProject
                convertProject(textProject, project, template, shortLength);
                textProjects.add(textProject);
            }
        }
        // -- /texts
        return timeline;
    }

    /**
     * Fills any BaseProject, image or text alike. The four corners of the position are converted
     * into half-width units. Then one PhotoMotion is allocated per template frame, and each motion
     * writes its interpolated rotate, scale and translate into its own frame span, with later
     * motions overwriting earlier ones where spans overlap.
     */
    private void convertProject(BaseProject imageProject, Project project,
                                MotionTemplate template, int shortLength) {
        Position3D position = new Position3D();
        position.setTopLeft(convertPoint(project.getPosition().getTopLeft(), template, shortLength));
        position.setTopRight(convertPoint(project.getPosition().getTopRight(), template, shortLength));
        position.setBottomLeft(convertPoint(project.getPosition().getBottomLeft(), template, shortLength));
        position.setBottomRight(convertPoint(project.getPosition().getBottomRight(), template, shortLength));
        imageProject.setPosition(position); // <-- position
        // -- photoMotions
        List<PhotoMotion> photoMotions = new ArrayList<>(); // <-- photoMotions
        for(int i=0; i<template.getFrameCount(); i++) {
            photoMotions.add(new PhotoMotion());
        }
        imageProject.setPhotoMotions(photoMotions);
        // -- rotateX, rotateY, rotateZ
        for(Motion motion : project.getMotions()) {
            int frameCount = motion.getEnd() - motion.getStart() + 1;
            // Rotation and scale are interpolated but not converted, so they stay in template
            // values.
            List<Point3D> rotatePoints = getPoints(motion.getRotateStart(), motion.getRotateEnd(), frameCount,
                    template, shortLength, false);
            // -- scaleX, scaleY, scaleZ
            List<Point3D> scalePoints = getPoints(motion.getScaleStart(), motion.getScaleEnd(), frameCount,
                    template, shortLength, false);
            // -- translateX, translateY, translateZ
            List<Point3D> translatePoints = getPoints(motion.getTranslateStart(), motion.getTranslateEnd(), frameCount,
                    template, shortLength, true);
            for(int i=0; i<frameCount; i++) {
                PhotoMotion photoMotion = photoMotions.get(motion.getStart()+i);
                photoMotion.setRotate(rotatePoints.get(i));
                photoMotion.setScale(scalePoints.get(i));
                photoMotion.setTranslate(translatePoints.get(i));
            }
        }
    }

    /**
     * Returns a new point i steps of unit away from p0; i = 0 gives p0's coordinates.
     */
    private Point3D getPoint(Point3D p0, Point3D unit, int i) {
        Point3D p = new Point3D();
        p.x = p0.x + unit.x * i;
        p.y = p0.y + unit.y * i;
        p.z = p0.z + unit.z * i;
        return p;
    }

    /**
     * Produces frameCount evenly spaced points from start to end, both included. For example, x
     * from 0 to 90 over 4 frames gives 0, 30, 60, 90. When needConvert is set, each point is then
     * mapped into half-width units.
     */
    private List<Point3D> getPoints(Point3D start, Point3D end, int frameCount,
                                    MotionTemplate template, int shortLength, boolean needConvert) {
        Point3D unit = getUnit(start, end, frameCount);
        List<Point3D> points = new ArrayList<>();
        for(int i=0; i<frameCount; i++) {
            Point3D point = getPoint(start, unit, i);
            if(needConvert) {
                point = convertPoint(point, template, shortLength);
            }
            points.add(point);
        }
        return points;
    }

    /**
     * Centres the coordinates on the middle of the template and divides them by half the width.
     * The y axis is flipped and z is negated. With width 720 and height 1280, (540, 320, 180)
     * becomes (0.5, 0.889, -0.5). A width under 2 makes shortLength 0, and these floating-point
     * divisions then give infinite or NaN values instead of an exception.
     */
    private Point3D convertPoint(Point3D point, MotionTemplate template, int shortLength) {
        Point3D p = new Point3D();
        p.x = (point.x-template.getWidth()/2) / shortLength;
        p.y = -(point.y-template.getHeight()/2) / shortLength;
        p.z = -point.z / shortLength;
        return p;
    }

    /**
     * Per-frame step. Dividing by frameCount - 1 makes the last point land exactly on end. With a
     * single frame the divisor is 1, so only start is used.
     */
    private Point3D getUnit(Point3D start, Point3D end, int frameCount) {
        Point3D unit = new Point3D();
        // Zero or negative counts also fall back to 1, which avoids dividing by zero; getPoints
        // returns no points for those counts.
        int steps = frameCount > 1 ? frameCount - 1 : 1;
        unit.x = (end.x - start.x) / steps;
        unit.y = (end.y - start.y) / steps;
        unit.z = (end.z - start.z) / steps;
        return unit;
    }

    /**
     * Keeps only the text before the first '.', so "12.7" gives 12 and "-3.9" gives -3; this
     * truncates rather than rounds. Text that still fails to parse, such as ".5" or "abc", prints
     * a stack trace and returns 0, and text that ListUtil.hasText rejects also returns 0.
     */
    protected int getInteger(String str) {
        int i = 0;
        try {
            if (ListUtil.hasText(str)) {
                i = Integer.valueOf(str.indexOf(".") > -1 ? str.substring(0, str.indexOf(".")) : str);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Uses the same fallback as getInteger: it returns 0 for text that ListUtil.hasText rejects or
     * that Float.valueOf cannot parse, printing the stack trace in the second case.
     */
    protected Float getFloat(String str) {
        float f = 0.0f;
        try {
            if (ListUtil.hasText(str)) {
                f = Float.valueOf(str);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Reads the corner children topleft, topright, bottomleft and bottomright; a null node gives a
     * null position instead of an exception.
     */
    protected Position3D anyPosition(Element node) {
        if(node == null) {
            return null;
        }
        Position3D position = new Position3D();
        position.setTopLeft(readPoint(node.element("topleft")));
        position.setTopRight(readPoint(node.element("topright")));
        position.setBottomLeft(readPoint(node.element("bottomleft")));
        position.setBottomRight(readPoint(node.element("bottomright")));
        return position;
    }

}
