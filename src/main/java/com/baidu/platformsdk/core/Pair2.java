/*
 * Mutable two-field tuple whose equality and hash both depend on the values of both fields.
 */
package com.baidu.platformsdk.core;

public class Pair2<F, S>
{
  public F first;
  public S second;
  
  public Pair2(F first, S second)
  {
    this.first = first;
    this.second = second;
  }
  
  public static <A, B> Pair2<A, B> of(A a, B b)
  {
    return new Pair2(a, b);
  }

  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Pair2)) {
      return false;
    }
    Pair2<?, ?> p;
    try
    {
      p = (Pair2)o;
    }
    catch (ClassCastException e)
    {
      return false;
    }
    return (this.first.equals(p.first)) && (this.second.equals(p.second)); 
  }

  
  /**
   * 527 is 17*31. For field hashes 1 and 2 this gives 31*528+2 = 16370.
   */
  public int hashCode()
  {
    return 31 * (527 + this.first.hashCode()) + this.second.hashCode();
  }
}
