// Stand-in for the game engine's Android runtime: a condition's parameters (the extension reads none).
package Conditions;

public class CCndExtension
{
}
