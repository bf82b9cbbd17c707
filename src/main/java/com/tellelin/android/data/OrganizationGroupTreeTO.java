/*
 * Models one node of an organization tree built from OrganizationTO values, where each node may
 * hold child nodes. initTreeLevel walks the tree once to stamp each node's depth, and contains and
 * containsOneOf search a subtree. equals and hashCode use the organization id alone, and so do
 * those searches. Two nodes with different names but the same id therefore count as the same
 * organization.
 */
package com.tellelin.android.data;

import androidx.annotation.Nullable;

import com.tellelin.android.data.enums.CustomerType;

import java.io.Serializable;
import java.util.List;

public class OrganizationGroupTreeTO implements Serializable {

    private String name;
    private long organizationId;
    private String type;
    /**
     * Depth written by initTreeLevel; stays 0 until that runs.
     */
    private int treeLvl;

    /**
     * Null when the node has no children list; both traversals below check for that before
     * looping.
     */
    private List<OrganizationGroupTreeTO> children;
    /**
     * Stays UNKNOWN when the one-argument constructor is used.
     */
    private CustomerType customerType = CustomerType.UNKNOWN;

    public OrganizationGroupTreeTO(OrganizationTO organizationTO) {
        organizationId = organizationTO.getOrganizationId();
        name = organizationTO.getName();
    }

    public OrganizationGroupTreeTO(OrganizationTO organizationTO, CustomerType customerType) {
        this(organizationTO);
        this.customerType = customerType;
    }

    /**
     * Recursive pre-order walk. For example, a root at lvl 0 with one child that has its own child
     * gets levels 0, 1 and 2. A null root returns at once, so null entries in a children list are
     * passed over here.
     */
    public static void initTreeLevel(OrganizationGroupTreeTO root, int lvl) {
        if (root != null) {
            root.setTreeLvl(lvl);
            if (root.getChildren() != null) {
                for (OrganizationGroupTreeTO child : root.getChildren()) {
                    initTreeLevel(child, lvl + 1);
                }
            }
        }
    }

    /**
     * Depth-first search that stops at the first match: true when this node or any descendant has
     * the same organization id as other. A null other never matches, because equals rejects it.
     */
    public boolean contains(OrganizationGroupTreeTO other) {
        if (this.equals(other)) {
            return true;
        } else if (children == null) {
            return false;
        }
        for (OrganizationGroupTreeTO child : children) {
            if (child.contains(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on the first list entry found anywhere in this subtree; an empty list gives false.
     */
    public boolean containsOneOf(List<OrganizationGroupTreeTO> list) {
        for (OrganizationGroupTreeTO org : list) {
            if (contains(org)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == this) return true;
        if (!(other instanceof OrganizationGroupTreeTO)) return false;
        OrganizationGroupTreeTO tree = (OrganizationGroupTreeTO)other;
        return organizationId == tree.organizationId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(organizationId);
    }

    public List<OrganizationGroupTreeTO> getChildren() {
        return children;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    public String getName() {
        return name;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public int getTreeLvl() {
        return treeLvl;
    }

    public String getType() {
        return type;
    }

    public void setChildren(List<OrganizationGroupTreeTO> children) {
        this.children = children;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setTreeLvl(int treeLvl) {
        this.treeLvl = treeLvl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
