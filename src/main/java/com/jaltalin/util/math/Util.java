package com.jaltalin.util.math;

public class Util {

    /**
     * Map value linearly along the line through the points (x1, y1) and (x2, y2)
     * 
     * @param x1 first input
     * @param y1 output at first input
     * @param x2 second input
     * @param y2 output at second input
     * @param x input value for interpolation
     * @return  output value, y1 if x1 equals x2
     */
    public static float map(float x1, float y1, float x2, float y2, float x) {
        // Equal inputs define no line; return y1 instead of dividing by zero.
        if (x2 - x1 == 0) return y1;
        float k = (y2 - y1) / (x2 - x1);
        float m = y1 - k * x1;
        // Extrapolates outside [x1, x2]. Example: (0,10),(10,20), x=5 gives k=1, m=10, result 15.
        return k * x + m;
    }

    /**
     * Map and clamp value linearly along the line through the points (x1, y1) and (x2, y2)
     * 
     * @param x1 first input
     * @param y1 output at first input
     * @param x2 second input
     * @param y2 output at second input
     * @param x input value for interpolation
     * @param min minimum output
     * @param max maximum output
     * @return  output value, y1 unclamped if x1 equals x2
     */
    public static float mapClamp(float x1, float y1, float x2, float y2, float x, float min, float max) {
        if (x2 - x1 == 0) return y1;
        float k = (y2 - y1) / (x2 - x1);
        float m = y1 - k * x1;
        float v = k * x + m;
        // Min is applied before max, so if min > max every result becomes max.
        if (v < min){
            v = min;
        }
        if (v > max){
            v = max;
        }
        return v;
    }

    /**
     * If min > max, values below min return min and all others return max.
     */
    public static float clampValue(float value, float min, float max) {
        if (value < min) {
            return min; 
        } else {
            if (value > max){
                return max;
            }
        }
        return value;
    }
    
    public static float clampValueMax(float value, float max) {
        if (value > max) value = max;
        return value;
    }
    
    public static float clampValueMin(float value, float min) {
        if (value < min) value = min;
        return value;
    }

    /**
     * Corrects by one turn only, so results stay in [-180, 180] only for inputs in [-540, 540].
     * Example: 190 becomes -170, -200 becomes 160.
     */
    public static float clampAngle180(float angle) {
        if (angle < -180.0F) angle += 360.0F;
        if (angle > 180.0F) angle -= 360.0F;
        return angle;
    }
    
    public static String toTimeHhMmSs(long millis){    
        // Milliseconds are truncated. Example: 3725000 gives 01:02:05; hours are not wrapped at 24
        // and may exceed two digits.
        long l = millis / 1000;
        String ss = Integer.toString((new Long(l % 60L)).intValue());
        String mm = Integer.toString((new Long((l % 3600) / 60)).intValue());
        String hh = Integer.toString((new Long(l / 3600)).intValue());            
        if(ss.length() == 1) ss = "0" + ss;
        if(mm.length() == 1) mm = "0" + mm;
        if(hh.length() == 1) hh = "0" + hh;
        return hh + ":" + mm + ":" + ss;
    }
    
    /**
     * Frames only, one per line with a trailing newline; the exception message and causes are not
     * included.
     */
    public static String stackTraceToString(Throwable e){        
        StringBuilder sb = new StringBuilder();
        for(StackTraceElement element : e.getStackTrace()){
            sb.append(element.toString());
            sb.append("\n");
		}
        return sb.toString();
    }
}
