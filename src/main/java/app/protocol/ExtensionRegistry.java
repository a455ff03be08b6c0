/*
 * Declares twelve static extension descriptors and registers them all with a bg.g_2 registry. Each
 * descriptor pairs a containing type from uf with a number and a z_2.b_2 type. Ten of them carry
 * List<uf.b_2> values built by i_2.o; labelCountExtension and selectionExtension hold single
 * values built by i_2.p.
 */
package app.protocol;

import bg.i_2;
import bg.z_2;

import java.util.List;

import uf.d_2;
import uf.g_2;
import uf.l_2;
import uf.n_2;
import uf.q_2;
import uf.s_2;
import uf.u_2;

public final class ExtensionRegistry {
  /**
   * Integer-valued descriptor on l_2 with number 151, typed INT32 with Integer.class, and 0 passed
   * as its second argument.
   */
  public static final i_2.f_2<l_2, Integer> labelCountExtension =
      i_2.p(l_2.L(), 0, null, null, 151, z_2.b_2.INT32, Integer.class);

  /**
   * The list descriptors share this pattern: uf.b_2 elements, MESSAGE type, false as the sixth
   * argument, and number 150 unless a different one is passed.
   */
  public static final i_2.f_2<uf.c_2, List<uf.b_2>> rootItemsExtension =
      i_2.o(
          uf.c_2.A0(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<d_2, List<uf.b_2>> itemsExtension =
      i_2.o(
          d_2.I(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<uf.i_2, List<uf.b_2>> entriesExtension =
      i_2.o(
          uf.i_2.c0(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<n_2, List<uf.b_2>> groupsExtension =
      i_2.o(
          n_2.a0(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  /**
   * Shares the containing type n_2 with groupsExtension, so it uses 152; the four n_2 descriptors
   * use distinct numbers from 150 to 153.
   */
  public static final i_2.f_2<n_2, List<uf.b_2>> extraGroupsExtension =
      i_2.o(
          n_2.a0(),
          uf.b_2.A(),
          null,
          152,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<n_2, List<uf.b_2>> ordersExtension =
      i_2.o(
          n_2.a0(),
          uf.b_2.A(),
          null,
          153,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  /**
   * Single-valued like labelCountExtension, with uf.b_2.b_3.c_2.M() passed twice and number 151,
   * which no other n_2 descriptor uses.
   */
  public static final i_2.f_2<n_2, uf.b_2.b_3.c_2> selectionExtension =
      i_2.p(
          n_2.a0(),
          uf.b_2.b_3.c_2.M(),
          uf.b_2.b_3.c_2.M(),
          null,
          151,
          z_2.b_2.MESSAGE,
          uf.b_2.b_3.c_2.class);

  public static final i_2.f_2<g_2, List<uf.b_2>> listExtension =
      i_2.o(
          g_2.E(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<u_2, List<uf.b_2>> detailsExtension =
      i_2.o(
          u_2.J(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<q_2, List<uf.b_2>> linksExtension =
      i_2.o(
          q_2.Z(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  public static final i_2.f_2<s_2, List<uf.b_2>> tagsExtension =
      i_2.o(
          s_2.L(),
          uf.b_2.A(),
          null,
          150,
          z_2.b_2.MESSAGE,
          false,
          uf.b_2.class);

  /**
   * Passes each of the twelve descriptors to registry.a in declaration order; a new descriptor
   * must also be added here to reach the registry.
   */
  public static void registerAllExtensions(bg.g_2 registry) {
    registry.a(labelCountExtension);
    registry.a(rootItemsExtension);
    registry.a(itemsExtension);
    registry.a(entriesExtension);
    registry.a(groupsExtension);
    registry.a(extraGroupsExtension);
    registry.a(ordersExtension);
    registry.a(selectionExtension);
    registry.a(listExtension);
    registry.a(detailsExtension);
    registry.a(linksExtension);
    registry.a(tagsExtension);
  }
}
