// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, a JitPack-only library, in the fork with
// setm*TextSize/Blod styles): only the members the host app calls, drawn with plain Android views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
