/*
 * Maps an integer effect type to a result display effect: 1 gives the pipe effect, 2 the code
 * effect, and any other value gives no effect.
 */
package com.talsavia.piping.home.effect;

public class DisplayEffectFactory {
    public static IResultDisplayEffect createDisplayEffect(int displayEffectType){
        switch (displayEffectType){
            case 1:
                return new PipeResultDisplayEffect();
            case 2:
                return new CodeResultDisplayEffect();
            case 0:
            default:
                return new NothingResultDisplayEffect();
        }

    }
}
