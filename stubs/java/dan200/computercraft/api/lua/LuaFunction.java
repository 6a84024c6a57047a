// Stand-in for ComputerCraft's LuaFunction: marks a method Lua may call; the stand-in's Lua call is a Java call of it.
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /** Whether the call must run on the server thread. */
    boolean mainThread() default false;
}
